/*
 * Bundles an AM store connection with the people and group containers named by the required
 * peopleparent and groupparent properties, so callers reach users and groups through one object.
 * The static factory chooses the token, opens the store and resolves both containers before the
 * private constructor stores them, and the getters return those same references.
 */
package com.zalralix.directory.amserver;

import COM.FutureTense.Interfaces.ICS;

import com.iplanet.am.sdk.AMGroupContainer;
import com.iplanet.am.sdk.AMPeopleContainer;
import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;

class AMConnection
{
	static AMConnection getConnection(ICS a_ICS, boolean a_bSSOToken) throws SSOException, DirectoryException
	{
		// True runs the store as the current request's single sign-on user; false runs it with the
		// administrator token instead.
		SSOToken tokenSSO = a_bSSOToken ? AMToken.getSSOToken(a_ICS) : AMToken.getAdminToken(a_ICS);
		AMStoreConnection connection = new AMStoreConnection(tokenSSO);
		// Both properties are required, so a missing one stops construction with a
		// DirectoryException before any container is stored.
		AMPeopleContainer peoplecontainer = connection.getPeopleContainer(DirProperties.getRequiredProperty(a_ICS, "peopleparent"));
		AMGroupContainer groupcontainer = connection.getGroupContainer(DirProperties.getRequiredProperty(a_ICS, "groupparent"));

		return new AMConnection(connection, peoplecontainer, groupcontainer);
	}

	private AMConnection(AMStoreConnection a_StoreConnection, AMPeopleContainer a_PeopleContainer, AMGroupContainer a_GroupContainer)
	{
		m_amConnection = a_StoreConnection;
		m_amPeople = a_PeopleContainer;
		m_amGroups = a_GroupContainer;
	}
	
	AMStoreConnection getConnection() { return m_amConnection; }
	AMPeopleContainer getPeople() { return m_amPeople; }
	AMGroupContainer getGroups() { return m_amGroups; }

	private AMStoreConnection m_amConnection;
	private AMGroupContainer m_amGroups;
	private AMPeopleContainer m_amPeople;
}
