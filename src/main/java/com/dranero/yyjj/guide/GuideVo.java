package com.dranero.yyjj.guide;

import com.dranero.yyjj.ui.sub.tutor.TutorVo;

/**
 * The tutor shown at the end of the guide (QR image and WeChat id): the same answer as TutorVo.
 */
public class GuideVo extends TutorVo {
}
