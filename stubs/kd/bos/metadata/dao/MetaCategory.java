/* Stand-in for the platform's category of a metadata: a form or its entity. */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form,
    Entity
}
