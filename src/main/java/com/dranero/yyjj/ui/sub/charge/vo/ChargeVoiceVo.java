package com.dranero.yyjj.ui.sub.charge.vo;

/**
 * A dubbing-characters package for sale (buyPoint characters); the same fields as a points package.
 */
public class ChargeVoiceVo extends ChargeScoreVo {
}
