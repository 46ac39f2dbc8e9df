/*
 * Wraps an ExportTemplateClip, passed to the SectionEntity constructor, and keeps two extra values
 * beside it: the section's index within its track and a mute flag, each with a plain getter and
 * setter.
 */
package com.veltatix.engine.bean.template;

import com.veltatix.third.adpater.entity.SectionEntity;

public class ExportTemplateSection extends SectionEntity<ExportTemplateClip> {


    private int trackSectionIndex;


    private boolean mute;

    public ExportTemplateSection(ExportTemplateClip exportTemplateClip) {
        super(exportTemplateClip);
    }


    public int getTrackSectionIndex() {
        return trackSectionIndex;
    }

    public void setTrackSectionIndex(int trackSectionIndex) {
        this.trackSectionIndex = trackSectionIndex;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
