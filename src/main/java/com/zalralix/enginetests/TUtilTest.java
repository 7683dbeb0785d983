/*
 * An empty entry point in a TUtil subclass; running it does nothing.
 */
package com.zalralix.enginetests;

import com.zalralix.transactengine.TUtil;

public class TUtilTest extends TUtil
{
    public static void main(String[] args)
    {
    }
}
