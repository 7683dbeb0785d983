/*
 * The SDK's MACs through their caller, the Transact engine's mac_service (MACService), with the
 * engine connected to the stand-in Transact server and its stores keyed by the sample key file.
 */
package COM.zalralix.SecureLink.SDK;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.zalralix.commerceengine.FactoryManager;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IMACService;
import com.zalralix.commerceengine.IStore;

import transactserver.TransactServer;

public class SdkMacServiceTest
{
  @Test
  public void macServiceMacsWithTheStoreKey() throws Exception
  {
    TransactServer server = new TransactServer(0);
    server.ledger.load("samples/transact/transact-seed.txt");
    server.start();
    ICommerceEngine engine = null;
    try {
      Class.forName("com.zalralix.transactengine.TransactEngine");
      IEngineFactory factory = FactoryManager.getFactory();
      IEngineProperties props = factory.newEngineProperties(2);
      for (String line : Files.readAllLines(Paths.get("samples/transact/engine.ini"))) {
        int eq = line.indexOf('=');
        if (line.startsWith("#") || eq < 0)
          continue;
        String name = line.substring(0, eq), value = name.equals("transactHttpPort") ? String.valueOf(server.getPort()) : line.substring(eq + 1);
        if (name.startsWith("storeList["))
          ((IStore)props.getVector("storeList").elementAt(name.charAt(10) - '0')).set(name.substring(name.indexOf("].") + 2), value);
        else
          props.set(name, value);
      }
      engine = factory.newCommerceEngine();
      engine.connect(props);
      IMACService macs = (IMACService)engine.getService("mac_service");
      IStore store = (IStore)props.getVector("storeList").elementAt(1);

      Mac hmac = Mac.getInstance("HmacMD5");
      hmac.init(new SecretKeySpec("3f9a1c07d2e84b6a915c0e7d4a2b8f61".getBytes("UTF-8"), "HmacMD5"));   // store 110000, key 1
      StringBuilder expected = new StringBuilder();
      for (byte b : hmac.doFinal("principal_id=36".getBytes("UTF-8")))
        expected.append(String.format("%02x", b));
      assertEquals(expected.toString(), macs.generateMAC("principal_id=36", store));
      String payload = macs.generatePayloadMAC("principal_id=36&expiration=99", store);
      assertTrue(payload, payload.matches("[0-9a-f]{32}:kid=110000\\.1&principal_id=36&expiration=99"));
    }
    finally {
      if (engine != null)
        engine.disconnect();
      server.stop();
    }
  }
}
