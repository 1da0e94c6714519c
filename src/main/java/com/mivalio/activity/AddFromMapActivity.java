package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

/**
 * Picks an address by searching or moving a map pin. Opened by the sign-up screen for its pickup
 * or company address (request 513, empty extras); returns RESULT_OK with {@code address} (String),
 * {@code latitude} and {@code longitude} (double).
 */
public class AddFromMapActivity extends BaseActivity {
}
