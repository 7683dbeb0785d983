/*
 * Serves as a command-line entry point that hands its arguments unchanged to TUtilTest.main.
 */
package com.zalralix.transactengine;

import com.zalralix.enginetests.TUtilTest;

public class TUtil {

	/**
	 * Call the test
	 */
	public static void main(String[] args)
	{
		TUtilTest.main ( args );
	}

}
