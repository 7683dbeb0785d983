/*
 * A command-line sample that builds a store and a digital offer, encodes the offer as a URL and
 * then decodes that URL again to check the round trip. main reads keyword/value pairs that
 * override the built-in defaults and then hands everything to the constructor, which does all the
 * work. The constructor calls the OSL_ helpers inherited from OSL_DO in a fixed order: two servers
 * and a key, then the store that combines them, then the offer. Every helper reports failure by
 * returning nonzero and filling the shared err object, and ErrorExit then ends the process.
 */
package COM.zalralix.SecureLink.Sample;

import COM.zalralix.SecureLink.SDK.OSL_DO;
import COM.zalralix.SecureLink.SDK.OSL_Error;
import COM.zalralix.SecureLink.SDK.OSL_Int;
import COM.zalralix.SecureLink.SDK.OSL_Key;
import COM.zalralix.SecureLink.SDK.OSL_Offer;
import COM.zalralix.SecureLink.SDK.OSL_OfferColumn;
import COM.zalralix.SecureLink.SDK.OSL_Server;
import COM.zalralix.SecureLink.SDK.OSL_Store;
import COM.zalralix.SecureLink.SDK.OSL_String;

public class GenClub extends OSL_DO
{
	/**
	 * Size limit passed to both OSL_WriteOfferToURL calls for the encoded offer written into the
	 * OSL_String buffer.
	 */
	private static final int MAX_URL_SIZE = 1024;

	/**
	 * Main entry point
	 */

	public static void	main( String args[] )
	{
		// Defaults used when no matching keyword appears on the command line.
		String ServerName	= "paydemo.example";
		int	   Port			= 443;
		String OfferFile	= "osl.ofr";
		String KeyFile		= "demokey.kf";
		String Store		= "110000";

		// Each keyword except help must be followed by its value, because the branch advances i
		// and reads the next element without checking the array length.
		for (int i = 0; i < args.length; i++)
		{
			if ("help".equalsIgnoreCase(args[i]))
			{
				usage();
			}

			else if ("offerfile".equalsIgnoreCase(args[i]))
			{
				i++;
				OfferFile = args[i];
			}

			else if ("keyfile".equalsIgnoreCase(args[i]))
			{
				i++;
				KeyFile = args[i];
			}

			else if ("store".equalsIgnoreCase(args[i]))
			{
				i++;
				Store = args[i];
			}

			else if ("server".equalsIgnoreCase(args[i]))
			{
				i++;
				ServerName = args[i];
			}

			else if ("port".equalsIgnoreCase(args[i]))
			{
				i++;
				// A non-numeric port value makes parseInt throw NumberFormatException, which ends
				// main before anything is generated.
				Port = Integer.parseInt(args[i]);
			}
			else
			{
				System.out.println("Invalid argument: " + args[i]);
				// usage exits with status 1, so an unknown keyword stops the parse at once instead
				// of being skipped.
				usage();
			}
		}

		// All generation and printing happens inside the constructor; the object itself is not
		// kept.
		new GenClub(ServerName, Port, OfferFile, KeyFile, Store);
		System.exit(0);
	} /* main */

	/**
	 * Print the usage information
	 */

	private static void	usage()
	{
		System.out.println("usage: java COM.zalralix.SecureLink.Sample.GenClub " +
						   "[offerfile fname] [server name] [port n] [keyfile fname] [store storeid]");

		System.exit(1);
	}

	/**
	 * Generate a Digital Offer
	 */

	public GenClub(String ServerName, int Port, String OfferFile, String KeyFile, String Store)
	{
		// variables for generation of Digital Offer
		OSL_Server server1	= new OSL_Server();
		// The second server uses plain http on port 8080 with an empty path and is passed as the
		// fourth argument of OSL_MakeStore below.
		OSL_Server server2	= new OSL_Server();
		OSL_Error  err		= new OSL_Error();
		OSL_Key	   key		= new OSL_Key();
		OSL_String buffer	= new OSL_String();
		OSL_Offer  offer	= new OSL_Offer();
		OSL_Store  store	= new OSL_Store();

		if (OSL_MakeServer(server1, err, "https", ServerName, Port, "/tms-ts/bin/payment.cgi") != 0)
			ErrorExit(err);

		if (OSL_MakeServer(server2, err, "http", "www.shop.example", 8080, "") != 0)
			ErrorExit(err);

		// The key is read from KeyFile for the given store id, and it must exist before
		// OSL_MakeStore, which takes it as its last argument.
		if (OSL_GetKeyFromFile(key, err, Store, KeyFile) != 0)
			ErrorExit(err);

		if (OSL_MakeStore(store, err, Store, server1, null, server2, null, key) != 0)
			ErrorExit(err);

		// The offer starts from the template in OfferFile, and the cells set below override its
		// values in the value column.
		if(OSL_MakeOfferFromFile(offer, err, OfferFile) != 0)
			ErrorExit(err);

		if(OSL_SetOfferCell(offer, err, "Type", OSL_OfferColumn.OSL_Column_value, "tangible", 0) != 0)
			ErrorExit(err);

		if(OSL_SetOfferCell(offer, err, "UniqueID", OSL_OfferColumn.OSL_Column_value, "k2n", 0) != 0)
			ErrorExit(err);

		if(OSL_SetOfferCell(offer, err, "OfferURL", OSL_OfferColumn.OSL_Column_value, "/mystore/juggling.html", 0) != 0)
			ErrorExit(err);

		if(OSL_SetOfferCell(offer, err, "Price",    OSL_OfferColumn.OSL_Column_value, "37.00", 0)!= 0)
			ErrorExit(err);

		if(OSL_SetOfferCell(offer, err, "Name",     OSL_OfferColumn.OSL_Column_value, "Juggling Clubs That Bounce", 0) != 0)
			ErrorExit(err);

		// validate offer (the expected check result is OSL_PASSED)
		int invalid = OSL_CheckOffer(offer, err);
		if(invalid != OSL_PASSED)
			ErrorExit(err); 
		
		// generate a PDO using the Digital Offer
		// Now write the PDO with the attributes
		if (OSL_WriteOfferToURL( offer, err, store, buffer, MAX_URL_SIZE) != 0)
			ErrorExit(err);

		// buffer now holds the encoded offer produced from the store and the offer.
		System.out.println("DO: " + buffer);
		
		//  Try the above generation now
		OSL_String  bufferNew	= new OSL_String();
		OSL_Offer  offerNew	= new OSL_Offer();
		
		// A fresh offer is built from the same template and then filled from the URL just written,
		// so that writing it again shows whether encoding and decoding preserve the offer.
		if(OSL_MakeOfferFromFile(offerNew, err, OfferFile) != 0)
			ErrorExit(err);

		if(OSL_LoadOfferFromURL(offerNew, err, buffer.toString(), 1) != 0)
			ErrorExit(err);

		// Now write the PDO with the attributes
		if (OSL_WriteOfferToURL( offerNew, err, store, bufferNew, MAX_URL_SIZE) != 0)
			ErrorExit(err);

		System.out.println("New DO: " + bufferNew);
		
		OSL_Int num = new OSL_Int();
		// Room for 100 entries; num receives how many were actually filled, and the loop below
		// prints only that many.
		String[] allBuffers = new String[100];
		if (OSL_GetOfferAttributes(offerNew, err, allBuffers, 100, 200, num) != 0)
			ErrorExit(err);

		// Joining an array to a string prints its type and identity hash, not its entries; the
		// entries are printed by the loop.
		System.out.println("allBuffers: "+allBuffers + " len: " + allBuffers.length);
		System.out.println("num is "+ num.getValue());
		for(int i=0; i < num.getValue(); i++){
			System.out.println("allBuffers["+i+"]: "+allBuffers[i]);
		}
		// Free the offers, servers, keys, stores
		OSL_FreeOffer(offerNew);

	    OSL_FreeServer(server1);
		OSL_FreeServer(server2);
		OSL_FreeKey(key);
		OSL_FreeStore(store);
		OSL_FreeOffer(offer);
	} /* GenClub */

	/**
	 * Print out the error in the Digital Offer generation (PDO)
	 */

	private void	ErrorExit(OSL_Error error)
	{
		// Prints the message stored by the failing OSL_ call and exits with status 1, so the
		// calling if statements never need an else branch.
		System.err.println("Error: " + error.getMessage() );
		System.exit(1);
	}
}
