package kd.swc.hsbp.formplugin.web.file;

import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 文件通用编辑界面插件
 */
public class FileCommonSetFileIdEdit extends SWCDataBaseEdit {

}
