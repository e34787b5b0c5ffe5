package kd.swc.hsbp.formplugin.web;

import kd.bos.base.AbstractBasePlugIn;

/**
 * 薪酬基础资料编辑插件基类
 */
public abstract class SWCDataBaseEdit extends AbstractBasePlugIn {

}
