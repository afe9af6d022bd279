package com.dalravik.russiandictionary.utility;

import android.content.Context;

/**
 * Helper that the pages and quizzes create; none of them calls anything on it yet.
 */
public class TLHelper {
    /**
     * The context is not kept, and constructing one has no effect.
     */
    public TLHelper(Context context) {
    }
}
