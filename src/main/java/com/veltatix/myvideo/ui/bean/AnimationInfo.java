/*
 * Holds the animation time ranges of one clip as two pairs: inPoint/outPoint for the in or group
 * animation and inPoint2/outPoint2 for the out animation. The predicates read these ranges
 * directly, and setTempType derives the type from inPoint and outPoint. copy(AnimationData)
 * overwrites the four points from the engine's data and returns this, so calls can be chained.
 * copy() makes a separate instance, while clear resets only the first pair and the type.
 */
package com.veltatix.myvideo.ui.bean;

import com.google.gson.Gson;
import com.veltatix.engine.bean.AnimationData;

public class AnimationInfo {
    /**
     * {@link #inPoint} 和 {@link #outPoint} 可以表示 入场动画 和 组合动画
     * {@link #inPoint2} 和{@link #outPoint2} 表示 出场动画
     *
     * 没有动画时只有 {@link #inPoint} ==== 0并且 {@link #outPoint} = clip 的时长
     * 入场动画/组合动画可以用来记录当前 clip 时长
     *
     * 组合动画一定{@link #inPoint} = 0 并且 {@link #outPoint} > 0
     */
    private long inPoint ;
    private long inPoint2;
    private long outPoint;
    private long outPoint2;
    /**
     * Starts at -1, the same value clear writes back, until setType or setTempType assigns one of
     * the ANIMATION_* values.
     */
    private int  type = -1;
    /**
     * 当前动画是入场还是出场动画
     */
    private int isAnimationIn = -1;

    /**
     * 入场动画/组合动画
     */
    public static int ANIMATION_IN = 0;
    /**
     * 出场动画
     */
    public static int ANIMATION_OUT = 1;
    /**
     * 组合动画
     */
    public static int ANIMATION_GROUP = 2;

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEmpty() {
        // Empty only when neither range has positive length; for example, in 0/out 0 with in2
        // 500/out2 300 still counts as empty.
        return (outPoint - inPoint)<= 0&&(outPoint2 - inPoint2)<= 0;
    }

    public long getInPoint2() {
        return inPoint2;
    }

    public void setInPoint2(long inPoint2) {
        this.inPoint2 = inPoint2;
    }

    public long getOutPoint2() {
        return outPoint2;
    }

    public void setOutPoint2(long outPoint2) {
        this.outPoint2 = outPoint2;
    }

    public boolean hasGroupOrInAnimation() {
        return inPoint == 0 && outPoint > 0;
    }

    public boolean hasOutAnimation() {
        // Any nonzero value in the second pair counts, even when the range has no positive length.
        return inPoint2 != 0 || outPoint2 != 0;
    }

    public void setTempType() {
        // A positive inPoint means the first range starts after the clip start, so it is treated
        // as an out animation.
        if (getInPoint() > 0) {
            setType(ANIMATION_OUT);
        }else {
            // The comparison holds exactly when inPoint is 0, so a zero inPoint gives
            // ANIMATION_GROUP and only a negative one gives ANIMATION_IN.
            if (getOutPoint() == (getOutPoint() - getInPoint())) {
                setType(ANIMATION_GROUP);
            }else {
                setType(ANIMATION_IN);
            }
        }
    }

    /**
     * 将引擎层的数据赋值给当前类
     *
     * 快速拷贝
     *
     * 引擎层优先级比较高，所以以引擎为主
     *
     * @param animationData
     */
    public AnimationInfo copy(AnimationData animationData) {
        // Copies only the four points, so type and isAnimationIn keep their current values.
        setInPoint(animationData.getInPoint());
        setOutPoint(animationData.getOutPoint());
        setInPoint2(animationData.getInPoint2());
        setOutPoint2(animationData.getOutPoint2());
        return this;
    }

    /**
     * 快速拷贝
     */
    public AnimationInfo copy() {
        Gson gson = new Gson();
        // Round-trips through JSON to get an independent instance of the runtime class; the static
        // constants are not part of the JSON.
        return gson.fromJson(gson.toJson(this),getClass());
    }

    public void clear() {
        // inPoint2, outPoint2 and isAnimationIn are untouched, so hasOutAnimation can still be
        // true after clear.
        inPoint = 0;
        outPoint = 0;
        type = -1;
    }

    @Override
    public String toString() {
        // The second pair is not printed.
        return "AnimationInfo{" +
                "type=" + type +
                ",inPoint=" + inPoint +
                ",outPoint=" + outPoint +
                '}';
    }
}
