/*
 * Base for activities whose presenter is built by reflection from the type argument given to this
 * class. onCreate fixes the order: presenter, then layout, data and views, so initData and
 * initView can already use mPresenter. presenterClass walks up from the runtime class to the class
 * that extends BaseMvpActivity directly. createPresenter tries a one-argument constructor that
 * accepts this activity, then falls back to a no-argument one.
 */
package com.veltatix.base.model;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Activity of an MVP screen. The presenter class is the type argument; it is built with a
 * constructor that takes this activity (its view), or else with its no-arg constructor.
 * Then setContentView(bindLayout()), initData(savedInstanceState), initView().
 */
public abstract class BaseMvpActivity<P> extends AppCompatActivity {

    protected P mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        setContentView(bindLayout());
        initData(savedInstanceState);
        initView();
    }

    protected abstract int bindLayout();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    @SuppressWarnings("unchecked")
    protected P createPresenter() {
        Class<P> type = presenterClass();
        // When the type argument cannot be resolved, for example a raw subclass or a type
        // variable, no presenter is built and mPresenter stays null.
        if (type == null) {
            return null;
        }
        try {
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                // isInstance accepts any parameter type this activity can be assigned to: its own
                // class, a superclass or an implemented interface. The first match in the array
                // from getDeclaredConstructors is used.
                if (params.length == 1 && params[0].isInstance(this)) {
                    constructor.setAccessible(true);
                    return (P) constructor.newInstance(this);
                }
            }
            Constructor<P> constructor = type.getDeclaredConstructor();
            // setAccessible allows private or package-private constructors as well.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing no-argument constructor, or a constructor that throws, becomes an
            // IllegalStateException and fails onCreate.
            throw new IllegalStateException("cannot create presenter " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<P> presenterClass() {
        Class<?> c = getClass();
        // Stops at BaseMvpActivity itself. For Home extends BaseMvpActivity<HomePresenter>, the
        // first step already reads Home's generic superclass.
        while (c != null && c != BaseMvpActivity.class) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == BaseMvpActivity.class) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<P>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    // A parameterised argument such as Presenter<View> yields its raw class.
                    return (Class<P>) ((ParameterizedType) arg).getRawType();
                }
                return null;
            }
            c = c.getSuperclass();
        }
        return null;
    }
}
