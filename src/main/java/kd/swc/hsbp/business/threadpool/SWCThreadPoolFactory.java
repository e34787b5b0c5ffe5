/*
 * Holds a single fixed pool of eight threads, created when the class loads and shared by every
 * caller of the getter for entry imports.
 */
package kd.swc.hsbp.business.threadpool;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * 薪酬线程池
 */
public class SWCThreadPoolFactory {

    /** 每次分录导入同时占用两个线程（解析与处理） */
    private static final ThreadPool COMMON_IMPORT_THREADPOOL = ThreadPools.newFixedThreadPool("swc-hsbp-commonimport", 8);

    private SWCThreadPoolFactory() {
    }

    public static ThreadPool getCommonImportThreadpool() {
        return COMMON_IMPORT_THREADPOOL;
    }
}
