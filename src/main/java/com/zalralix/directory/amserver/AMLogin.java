/*
 * Login validator whose only job is to supply an AMUsers instance as the user store; the
 * properties passed in are not used.
 */
package com.zalralix.directory.amserver;

import COM.FutureTense.Access.IUsers;
import COM.FutureTense.Access.UserError;
import COM.FutureTense.Access.ValidateLogin;

import java.util.Properties;

public class AMLogin extends ValidateLogin {

	protected IUsers CreateIUsers(Properties a_props) throws UserError {
		return new AMUsers();
	}
}
