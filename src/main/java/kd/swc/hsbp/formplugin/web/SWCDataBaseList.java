package kd.swc.hsbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 薪酬基础资料列表插件基类
 */
public abstract class SWCDataBaseList extends AbstractListPlugin {

}
