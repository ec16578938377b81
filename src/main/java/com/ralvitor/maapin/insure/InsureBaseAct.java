package com.ralvitor.maapin.insure;

import com.ralvitor.maapin.base.BaseActivity;

/**
 * 保险页面的基础类（无标题栏等基础操作由 BaseActivity 完成，子类在 onCreate 中自行 setContentView）
 */
public abstract class InsureBaseAct extends BaseActivity {

}
