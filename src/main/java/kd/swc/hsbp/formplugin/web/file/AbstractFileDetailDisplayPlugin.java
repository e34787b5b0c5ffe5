package kd.swc.hsbp.formplugin.web.file;

import kd.swc.hsbp.formplugin.web.SWCBaseFormPlugin;

/**
 * 文件明细显示插件基类
 */
public abstract class AbstractFileDetailDisplayPlugin extends SWCBaseFormPlugin {

}
