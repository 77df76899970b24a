package com.pelvovex.android.framework.common;

import java.io.Serializable;

/**
 * 实体基类，可放入 Intent 传递。
 */
public class JPBaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
