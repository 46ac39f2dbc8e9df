/*
 * Finds the AppCompatActivity behind a view by unwrapping its context chain, so callers can reach
 * that activity's support FragmentManager.
 */
package com.zentazo.lib_base.utils

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object ActivityUtils {
    /**
     * 优先返回Activity，其次返回fragment的宿主，防止多fragment嵌套
     */
    fun getActivityFromView(view: View): AppCompatActivity? {
        var context: Context = view.context
        // Follows baseContext links and returns null once it reaches a context that is not a
        // ContextWrapper without having met an AppCompatActivity.
        while (context is ContextWrapper) {
            when(context){
                is AppCompatActivity->{
                    return context
                }
                is Fragment ->{
                    return context.activity as? AppCompatActivity
                }
                else->{
                    context=context.baseContext
                }
            }
        }
        return null
    }

    /**
     * 返回宿主Activity的supportFragmentManager
     */
    fun getFragmentManagerFromView(view: View): FragmentManager? {
      // Null whenever no AppCompatActivity was found for the view.
      return  getActivityFromView(view)?.supportFragmentManager
    }
}
