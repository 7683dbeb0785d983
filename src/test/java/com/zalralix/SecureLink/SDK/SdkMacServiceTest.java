/*
 * The SDK's MACs through their caller, the Transact engine's mac_service (MACService), with the
 * engine connected to the stand-in Transact server with that service alone and a store keyed by
 * the sample key file.
 */
package COM.zalralix.SecureLink.SDK;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zalralix.commerceengine.FactoryManager;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IMACService;
import com.zalralix.commerceengine.IStore;

import transactserver.TransactServer;

public class SdkMacServiceTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void macServiceMacsWithTheStoreKey() throws Exception
  {
    TransactServer server = new TransactServer(0);
    server.start();
    ICommerceEngine engine = null;
    try {
      // Class.forName loads and initializes the engine class before FactoryManager is asked for a
      // factory.
      Class.forName("com.zalralix.transactengine.TransactEngine");
      IEngineFactory factory = FactoryManager.getFactory();
      IEngineProperties props = factory.newEngineProperties(1);
      File services = tmp.newFile("services.cfg");
      // One service line: the service name, its interface and the implementing class; mac_service
      // is the only service configured.
      Files.write(services.toPath(), "mac_service IMACService com.zalralix.transactengine.MACService\n".getBytes("UTF-8"));
      String[][] settings = { { "transactServer", "127.0.0.1" }, { "transactHttpPort", String.valueOf(server.getPort()) },
        { "transactSSLPort", "443" }, { "transactScheme", "http" }, { "configFile", services.getPath() } };
      for (String[] p : settings)
        props.set(p[0], p[1]);
      // The store is not created here; it is element 0 of the properties' storeList and is set up
      // in place before connect.
      IStore store = (IStore)props.getVector("storeList").elementAt(0);
      String[][] storeSettings = { { "storeID", "110000" }, { "offerKeyFile", "samples/securelink/demokey.kf" },
        { "catalogServer", "127.0.0.1" }, { "catalogPort", "9080" }, { "catalogScheme", "http" } };
      for (String[] p : storeSettings)
        store.set(p[0], p[1]);
      engine = factory.newCommerceEngine();
      engine.connect(props);
      IMACService macs = (IMACService)engine.getService("mac_service");

      // The expected MAC is computed apart from the engine with the JCE's HmacMD5 over the same
      // text, then hex-encoded two lowercase digits per byte, so 16 bytes give 32 characters.
      Mac hmac = Mac.getInstance("HmacMD5");
      hmac.init(new SecretKeySpec("3f5d12f68c7c1a20718e5b7b97f02c68".getBytes("UTF-8"), "HmacMD5"));   // store 110000, key 1
      StringBuilder expected = new StringBuilder();
      for (byte b : hmac.doFinal("principal_id=36".getBytes("UTF-8")))
        expected.append(String.format("%02x", b));
      assertEquals(expected.toString(), macs.generateMAC("principal_id=36", store));
      String payload = macs.generatePayloadMAC("principal_id=36&expiration=99", store);
      // The payload MAC is 32 hex digits, then ":kid=", store 110000, ".1" for the key number,
      // then the payload unchanged.
      assertTrue(payload, payload.matches("[0-9a-f]{32}:kid=110000\\.1&principal_id=36&expiration=99"));
    }
    finally {
      // engine stays null if setup fails before newCommerceEngine, so disconnect is skipped then,
      // while the server is stopped in every case.
      if (engine != null)
        engine.disconnect();
      server.stop();
    }
  }
}
