/*
 * Keeps the progress state of each import task as a JSON string in an application cache named
 * after the task id, under the key bizImpTaskInfo. Reads go straight to the cache. Updates go
 * through updateBizImpTaskInfoCache, which lets only one thread at a time update a given task,
 * using a ReentrantLock kept in a shared static map. Two read-modify-write cycles from threads of
 * this JVM therefore do not interleave for the same task.
 */
package kd.swc.hsbp.business.customimport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.UnaryOperator;

import com.alibaba.fastjson.JSON;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.customimport.model.BizImpTaskInfo;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

/**
 * 业务数据导入任务状态：每个任务一个应用缓存，状态以 JSON 保存，在任务锁内读改写
 */
public final class ImportLockManager {

    private static final Log log = LogFactory.getLog(ImportLockManager.class);
    private static final String KEY_TASK_INFO = "bizImpTaskInfo";
    private static final long LOCK_WAIT_SECONDS = 10;
    /**
     * Holds one lock per task id string, created on first use and kept in the map afterwards.
     */
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private ImportLockManager() {
    }

    /**
     * 任务的应用缓存
     */
    public static ISWCAppCache getISWCAppCache(String taskId) {
        return SWCAppCache.get("swc_bizdataimp_" + taskId);
    }

    /**
     * 任务状态，无缓存时为 null
     */
    public static BizImpTaskInfo getBizImpTaskInfo(String taskId) {
        String json = getISWCAppCache(taskId).get(KEY_TASK_INFO, String.class);
        return json == null ? null : JSON.parseObject(json, BizImpTaskInfo.class);
    }

    /**
     * 在任务锁内更新任务状态：以缓存中的状态（无则新建）调用 updater，保存并返回其结果；
     * 等锁超时或被中断时返回 null，状态不变
     */
    public static BizImpTaskInfo updateBizImpTaskInfoCache(long taskId, UnaryOperator<BizImpTaskInfo> updater) {
        String id = String.valueOf(taskId);
        // computeIfAbsent hands every caller for the same id the same lock instance, which is what
        // makes the lock exclusive per task.
        ReentrantLock lock = LOCKS.computeIfAbsent(id, k -> new ReentrantLock());
        try {
            // Waits at most 10 seconds. On timeout the updater is not called and null is returned,
            // so callers have to handle a null result.
            if (!lock.tryLock(LOCK_WAIT_SECONDS, TimeUnit.SECONDS)) {
                log.warn("ImportLockManager: 获取任务锁超时, taskId={}", taskId);
                return null;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the catch, so code further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
        try {
            BizImpTaskInfo info = getBizImpTaskInfo(id);
            // The cached state is read only after the lock is taken, so the updater sees the
            // latest saved value. With no cached state it gets a new instance whose int fields are
            // all 0.
            info = updater.apply(info == null ? new BizImpTaskInfo() : info);
            getISWCAppCache(id).put(KEY_TASK_INFO, JSON.toJSONString(info));
            return info;
        } finally {
            // Released in finally, so an exception from the updater or the cache does not leave
            // the task locked.
            lock.unlock();
        }
    }
}
