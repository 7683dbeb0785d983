/*
 * Delegates to the main method of the transactengine UserIDTest, passing its arguments unchanged.
 */
package com.zalralix.enginetests;

public class UserIDTest {
	public static void main(String[] args)
	{
		com.zalralix.transactengine.UserIDTest.main( args );
	}
}
