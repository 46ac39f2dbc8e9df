/*
 * Groups the small interfaces the list adapter relies on: a factory that builds a holder for a
 * view type, and interfaces through which models report their own view type.
 */
package com.dranero.yyjj.ui.yone.home.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class IListInterface {

    public interface IVHFactory {
        BaseVHolder getVH(@NonNull Context context, @NonNull ViewGroup parent, int viewType);
    }

    /**
     * 增加vholder item类型，多样性
     */
    public interface IVHMultiType {
        int getItemViewType();
    }

    public interface IVHMultiWrapper {
        IVHMultiType provideMultiType();
    }

    public interface IVHInnerMultiType extends IVHMultiType {

    }
}
