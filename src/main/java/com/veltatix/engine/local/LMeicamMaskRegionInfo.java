/*
 * Describes a mask's shape as a list of regions, each carrying a point list, an int type, and
 * mirror, ellipse and affine-transform parameters. Getters and setters return and store references
 * directly, so edits through a getter change the held object. Copies come from clone overrides
 * that pass the object to DeepCopyUtil.deepClone and cast the result; LMirror has no such
 * override. Constructors supply defaults: an identity transform, a zero-size ellipse at the
 * origin, and an empty region list.
 */
package com.veltatix.engine.local;

import com.veltatix.engine.util.DeepCopyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LMeicamMaskRegionInfo implements Serializable, Cloneable {

    /**
     * Starts empty, not null; the setter stores whatever list it gets, including null, and the
     * getter returns that same reference.
     */
    private List<LRegionInfo> meicamRegionInfoArray = new ArrayList<>();

    public List<LRegionInfo> getMeicamRegionInfoArray() {
        return meicamRegionInfoArray;
    }

    public void setMeicamRegionInfoArray(List<LRegionInfo> meicamRegionInfoArray) {
        this.meicamRegionInfoArray = meicamRegionInfoArray;
    }

    /**
     * Affine parameters for a region; with scale (1,1), rotation 0 and zero translation, the
     * no-arg constructor gives a transform that leaves every point where it was.
     */
    public static class LTransform2D implements Serializable, Cloneable {
        // General affine transformations
        private LMeicamPosition2D anchor;      // Anchor point
        private LMeicamPosition2D scale;       // Scaling ratio
        private float rotation;         // Rotation angle
        private LMeicamPosition2D translation; // Translation

        public LTransform2D() {
            this.anchor = new LMeicamPosition2D(0, 0);
            this.scale = new LMeicamPosition2D(1, 1);
            this.rotation = 0;
            this.translation = new LMeicamPosition2D(0, 0);
        }

        /**
         * Stores the given position objects by reference, so changing them later also changes this
         * transform.
         */
        public LTransform2D(LMeicamPosition2D anchor, LMeicamPosition2D scale, float rotation, LMeicamPosition2D translation) {
            this.anchor = anchor;
            this.scale = scale;
            this.rotation = rotation;
            this.translation = translation;
        }

        public LMeicamPosition2D getAnchor() {
            return anchor;
        }

        public LMeicamPosition2D getScale() {
            return scale;
        }

        public float getRotation() {
            return rotation;
        }

        public LMeicamPosition2D getTranslation() {
            return translation;
        }

        public void setAnchor(LMeicamPosition2D anchor) {
            this.anchor = anchor;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setScale(LMeicamPosition2D scale) {
            this.scale = scale;
        }

        public void setTranslation(LMeicamPosition2D translation) {
            this.translation = translation;
        }

        @Override
        public LMeicamMaskRegionInfo.LTransform2D clone() {
            // Casts the result of deepClone back to this type; if an object of another class came
            // back, the cast would throw ClassCastException.
            return (LTransform2D) DeepCopyUtil.deepClone(this);
        }
    }

    /**
     * Ellipse parameters; the no-arg constructor yields an ellipse centred at the origin with both
     * axes and the angle at 0.
     */
    public static class LEllipse2D implements Serializable, Cloneable {
        private LMeicamPosition2D center;          // Center point
        private float theta;            // Ellipse rotation angle
        private float b;        // Semiminor axis
        private float a;        // Semimajor axis

        public LEllipse2D() {
            center = new LMeicamPosition2D(0, 0);
            theta = 0;
            b = 0;
            a = 0;
        }

        /**
         * Arguments come as center, a, b, theta, which differs from the field order, so a is the
         * semimajor axis and b the semiminor.
         */
        public LEllipse2D(LMeicamPosition2D center, float a, float b, float theta) {
            this.center = center;
            this.a = a;
            this.b = b;
            this.theta = theta;
        }

        public LMeicamPosition2D getCenter() {
            return center;
        }

        public float getA() {
            return a;
        }

        public float getB() {
            return b;
        }

        public float getTheta() {
            return theta;
        }

        public void setCenter(LMeicamPosition2D center) {
            this.center = center;
        }

        public void setA(float a) {
            this.a = a;
        }

        public void setB(float b) {
            this.b = b;
        }

        public void setTheta(float theta) {
            this.theta = theta;
        }

        @Override
        public LMeicamMaskRegionInfo.LEllipse2D clone() {
            return (LEllipse2D) DeepCopyUtil.deepClone(this);
        }
    }

    /**
     * Has no constructor or clone override, so a new LMirror has a null center and a distance and
     * theta of 0.
     */
    public static class LMirror implements Serializable, Cloneable {
        private LMeicamPosition2D center;          // Center point
        private float distance;         // The distance between the center point and the mirror line
        private float theta;            // Mirror rotation angle

        public LMeicamPosition2D getCenter() {
            return center;
        }

        public void setCenter(LMeicamPosition2D center) {
            this.center = center;
        }

        public float getDistance() {
            return distance;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        public float getTheta() {
            return theta;
        }

        public void setTheta(float theta) {
            this.theta = theta;
        }
    }

    /**
     * One mask region; the constructor fills mirror, ellipse and transform with fresh default
     * objects, so their getters return non-null values until a setter replaces them.
     */
    public static class LRegionInfo implements Serializable, Cloneable {
        private List<LMeicamPosition2D> points = new ArrayList<>();
        private int type;
        private LMirror mirror;
        private LEllipse2D ellipse2d;
        private LTransform2D transform2d;

        /**
         * The type value is stored as given, with no range check.
         */
        public LRegionInfo(int type) {
            this.mirror = new LMirror();
            this.ellipse2d = new LEllipse2D();
            this.transform2d = new LTransform2D();
            this.type = type;
        }

        public List<LMeicamPosition2D> getPoints() {
            return points;
        }

        public LEllipse2D getEllipse2D() {
            return ellipse2d;
        }

        public LTransform2D getTransform2D() {
            return transform2d;
        }

        public int getType() {
            return type;
        }

        public void setPoints(List<LMeicamPosition2D> points) {
            this.points = points;
        }

        public void setEllipse2D(LEllipse2D ellipse2d) {
            this.ellipse2d = ellipse2d;
        }

        public void setTransform2D(LTransform2D transform2d) {
            this.transform2d = transform2d;
        }

        public LMirror getMirror() {
            return mirror;
        }

        public void setMirror(LMirror mirror) {
            this.mirror = mirror;
        }

        @Override
        public LMeicamMaskRegionInfo.LRegionInfo clone() {
            return (LRegionInfo) DeepCopyUtil.deepClone(this);
        }
    }


    @Override
    public LMeicamMaskRegionInfo clone() {
        // Delegates to DeepCopyUtil.deepClone, as the nested clone methods do, and casts the
        // result back to this class.
        return (LMeicamMaskRegionInfo) DeepCopyUtil.deepClone(this);
    }
}
