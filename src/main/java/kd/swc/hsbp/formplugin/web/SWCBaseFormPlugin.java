package kd.swc.hsbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 薪酬动态表单插件基类
 */
public abstract class SWCBaseFormPlugin extends AbstractFormPlugin {

}
