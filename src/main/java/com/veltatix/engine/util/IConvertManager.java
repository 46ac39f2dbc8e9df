/*
 * Defines the contract for converting a batch of media files. The caller fills a ConvertParam with
 * one Param per source file and hands it to convertFile; it may register observers to follow the
 * work or call cancelConvert to stop it. ConvertParam keys its map by source path, so each source
 * appears at most once per batch. Param carries the request (source, destination, reverse flag,
 * time range, configuration table). It also carries per-file status fields (task id, progress,
 * finish, success, reconvert flag) whose setters let them be written while the batch runs.
 */
package com.veltatix.engine.util;

import android.text.TextUtils;

import com.veltatix.engine.observer.ConvertFileObserver;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 类描述
 * 函数描述 转换类的统一接口
 */
public interface IConvertManager {

    /**
     * 方法描述 批量格式转换核心方法
     *
     * @param convertParam 参数
     */
    void convertFile(ConvertParam convertParam);

    /**
     * 方法描述 注册一个文件转换的观察者
     *
     * @param observer 观察者
     */
    void registerConvertFileObserver(ConvertFileObserver observer);

    /**
     * 注销一个文件转换的观察者
     *
     * @param observer 观察者
     */
    void unregisterConvertFileObserver(ConvertFileObserver observer);

    /**
     * 方法描述 取消转换
     */
    void cancelConvert();

    /**
     * 类描述 文件转换的参数
     * 函数描述 重新封装的一个参数类，主要是为了方便管理参数
     */
    class ConvertParam {
        /**
         * 类描述 需要转换的参数集合
         * key 选用srcFile，方便后续取值
         */
        public Map<String, Param> paramMap = new HashMap<>();

        /**
         * The map starts empty; entries come only from the appendParam overloads or from writes to
         * the public field.
         */
        public ConvertParam() {
        }

        /**
         * Returns the live map rather than a copy, so changes made through it change this
         * parameter set.
         */
        public Map<String, Param> getParamMap() {
            return paramMap;
        }

        /**
         * 方法描述 将参数追加到集合中去
         *
         * @param param 单个参数
         */
        public void appendParam(Param param) {
            // A null Param, or one whose source path is null or empty, is dropped silently. A
            // Param whose source is already present replaces the earlier one, e.g. appending two
            // Params for "a.mp4" leaves only the second.
            if (param != null && !TextUtils.isEmpty(param.getSrcFile())) {
                paramMap.put(param.getSrcFile(), param);
            }
        }

        /**
         * 方法描述 追加转换文件
         *
         * @param srcFile        参数
         * @param dstFile        目标文件
         * @param isReverseParam isReverseParam
         */
        public void appendParam(String srcFile, String dstFile, boolean isReverseParam) {
            // Passes -1 for both range ends and null configurations, so the stored Param has no
            // start or end set and reads back an empty table.
            appendParam(srcFile, dstFile, isReverseParam, -1, -1, null);
        }

        /**
         * 方法描述 追加转换文件
         *
         * @param srcFile        参数
         * @param dstFile        目标文件
         * @param isReverseParam isReverseParam
         * @param fromPosition   转换的起点
         */
        public void appendParam(String srcFile, String dstFile, boolean isReverseParam, long fromPosition) {
            // The end stays -1, the same value a new Param holds by default.
            appendParam(srcFile, dstFile, isReverseParam, fromPosition, -1, null);
        }

        /**
         * 方法描述 追加转换文件
         *
         * @param srcFile        参数
         * @param dstFile        目标文件
         * @param isReverseParam isReverseParam
         * @param fromPosition   转换的起点
         * @param configurations 配置信息
         */
        public void appendParam(String srcFile, String dstFile, boolean isReverseParam, long fromPosition, Hashtable<String, Object> configurations) {
            appendParam(srcFile, dstFile, isReverseParam, fromPosition, -1, configurations);
        }

        /**
         * 方法描述 追加转换文件
         *
         * @param srcFile        参数
         * @param dstFile        目标文件
         * @param isReverseParam isReverseParam
         * @param fromPosition   转换的起点
         * @param toPosition     转换的结束
         * @param configurations 配置信息
         */
        public void appendParam(String srcFile, String dstFile, boolean isReverseParam, long fromPosition, long toPosition, Hashtable<String, Object> configurations) {
            // This overload does not check srcFile, so the value is used as the map key as given,
            // and any earlier entry under that key is replaced.
            Param param = new Param();
            param.setSrcFile(srcFile);
            param.setDstFile(dstFile);
            param.setReverseConvert(isReverseParam);
            param.setFromPosition(fromPosition);
            param.setToPosition(toPosition);
            param.setConfigurations(configurations);
            paramMap.put(srcFile, param);
        }

        /**
         * 类描述 单个参数的处理类
         */
        public static class Param {
            /**
             * 原文件
             */
            private String srcFile;

            /**
             * 目标文件
             */
            public String dstFile;

            /**
             * 任务Id
             */
            private long taskId;

            /**
             * 进度
             */
            private int progress;

            /**
             * 是否完成
             */
            private boolean finish;

            /**
             * 是否成功
             */
            private boolean success;

            /**
             * 是否是逆转
             */
            private boolean isReverseConvert;

            /**
             * 是否重复转换
             */
            private boolean isReconvertExecute;

            /**
             * 转换的起点
             */
            private long fromPosition;

            /**
             * 转换的结束
             */
            private long toPosition = -1;

            /**
             * 配置信息
             */
            private Hashtable<String, Object> configurations;

            /**
             * A new Param has task id 0, progress 0, all flags false, start 0, end -1 and no
             * configuration table; the appendParam overloads pass -1 as start, not 0.
             */
            public Param() {
            }

            public long getTaskId() {
                return taskId;
            }

            public void setTaskId(long taskId) {
                this.taskId = taskId;
            }

            public int getProgress() {
                return progress;
            }

            public void setProgress(int progress) {
                this.progress = progress;
            }

            public boolean isFinish() {
                return finish;
            }

            public void setFinish(boolean finish) {
                this.finish = finish;
            }

            public String getSrcFile() {
                return srcFile;
            }

            public boolean isSuccess() {
                return success;
            }

            public void setSuccess(boolean success) {
                this.success = success;
            }

            public void setSrcFile(String srcFile) {
                this.srcFile = srcFile;
            }

            /**
             * dstFile is a public field, so code may read or write it directly as well as through
             * this getter and setDstFile.
             */
            public String getDstFile() {
                return dstFile;
            }

            public void setDstFile(String dstFile) {
                this.dstFile = dstFile;
            }

            public boolean isReverseConvert() {
                return isReverseConvert;
            }

            public void setReverseConvert(boolean reverseConvert) {
                isReverseConvert = reverseConvert;
            }

            public boolean isReconvertExecute() {
                return isReconvertExecute;
            }

            public void setReconvertExecute(boolean reconvertExecute) {
                isReconvertExecute = reconvertExecute;
            }

            public long getFromPosition() {
                return fromPosition;
            }

            public void setFromPosition(long fromPosition) {
                this.fromPosition = fromPosition;
            }

            public long getToPosition() {
                return toPosition;
            }

            public void setToPosition(long toPosition) {
                this.toPosition = toPosition;
            }

            /**
             * Never returns null. When no table is set, a new empty Hashtable is made on each call
             * and not stored, so entries put into that result are lost; call setConfigurations to
             * keep them.
             */
            public Hashtable<String, Object> getConfigurations() {
                if (configurations == null) {
                    return new Hashtable<String, Object>();
                }
                return configurations;
            }

            /**
             * Stores the given reference, so later changes to that table are seen here; null is
             * allowed and reads back as an empty table.
             */
            public void setConfigurations(Hashtable<String, Object> configurations) {
                this.configurations = configurations;
            }
        }
    }
}
