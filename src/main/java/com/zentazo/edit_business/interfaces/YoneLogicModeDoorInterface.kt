package com.zentazo.edit_business.interfaces

import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YoneEditorContext
import java.util.HashMap

/**
 * @Des 业务线事件逻辑调用接口
 */
interface YoneLogicModeDoorInterface {
    /**
     * 添加回调接口
     */
    fun addDoorModeSceneCallback(sceneStatusCallback: IAddDoorModeSceneCallback)

    /**
     * 初始化执行上下文
     */
    fun attachEditContext(nodeLogicName: String, editContext: YoneEditorContext)

    /**
     * 根据传入的自定义任务，初始化逻辑
     */
    fun configProcessor(clazs: List<Class<out AbstractProcessor>>?, nodeSceneLogicName: String, param: (clazs: Class<out AbstractProcessor>) -> AbstractProcessor?)


    /**
     * 在一个逻辑下面，实现多个分支的自定义业务
     */
    fun childNodeHandle(
        nodeLogicName: String,
        tasks: List<Class<out AbstractProcessor>>?,
        nodeSceneLogicName: String,
        editContext: YoneEditorContext?,
        sceneHandle: ((clazs: Class<out AbstractProcessor>) -> HashMap<String, Any>?)?,
        condition: ((param: HashMap<String, Any>, callBack: ((params: HashMap<String, Any>, callBack: (params: HashMap<String, Any>) -> Unit) -> Unit)?) -> Unit)?
    ): Boolean

    /**
     * 传入需要处理的自定义业务
     */
    fun modeHandle(nodeSceneLogicName: String, sceneHandle: ((clazs: Class<out AbstractProcessor>) -> HashMap<String, Any>?)?): Boolean


    /**
     * 在一个逻辑下面，根据执行的自定义任务返回的结果,实现多个自定义判断任务
     */
    fun modeHandleByCondition(
        nodeSceneLogicName: String,
        sceneHandle: ((clazs: Class<out AbstractProcessor>) -> HashMap<String, Any>?)?,
        condition: (param: HashMap<String, Any>, callBack: ((params: HashMap<String, Any>, callBack: (params: HashMap<String, Any>) -> Unit) -> Unit)?) -> Unit
    ): Boolean

    /**
     * Without a condition: the scene runs at once.
     */
    fun modeHandleByCondition(
        nodeSceneLogicName: String,
        sceneHandle: ((clazs: Class<out AbstractProcessor>) -> HashMap<String, Any>?)?
    ): Boolean = modeHandleByCondition(nodeSceneLogicName, sceneHandle) { paramMap, func1 -> func1?.invoke(paramMap) {} }


    /**
     * 使能业务模块，开启逻辑加载聚合
     */
    fun runProgress(showloading: Boolean = true)


    /**
     * 加载本地任务
     */
    fun loadNodeLogicTaskPool(nodeLogicName: String): MutableMap<String, List<Class<out AbstractProcessor>>>
}
