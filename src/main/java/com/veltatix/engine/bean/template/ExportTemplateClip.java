package com.veltatix.engine.bean.template;

import java.io.Serializable;

/**
 * A clip row of an exported template section.
 */
public class ExportTemplateClip implements Serializable {
}
