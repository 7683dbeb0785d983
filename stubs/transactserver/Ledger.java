/*
 * Stand-in for the Transact billing service: the in-memory records of the stand-in server
 * (TransactServer). It keeps stores with their merchant, principals (merchants and buyers) with
 * their profiles, payment accounts and purchases, and nothing is written to disk. Every handler of
 * the server, the engine's Remote API (RemoteApi) and the SDK's endpoints alike, reads and writes
 * these records, so an answer follows from what was sent before. All methods are synchronized.
 * Nothing here marks anything as paid: purchases are only recorded as entered.
 */
package transactserver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Ledger
{
  /**
   * A store and the access name of the merchant who owns it; purchases are kept in its currency.
   */
  public static class Store
  {
    public String storeID;
    public String currency;
    public String merchant;
  }

  /**
   * A principal (merchant or buyer). The profile holds the engine's address and user names
   * (name1, name2, address1, address2, city, state, postalCode, county, country, telephone,
   * emailAddress, fax, locale) and custom fields under their own names.
   */
  public static class Principal
  {
    public long uid;
    public String accessName;
    public String password;
    public Map<String, String> profile = new LinkedHashMap<String, String>();
  }

  /**
   * A payment account of a principal: AccountName, BrandID, CCN, ExpirationDate and the BillTo
   * names (Name1 ... FAXNumber) under their XML tags.
   */
  public static class Account
  {
    public String accountID;
    public long uid;
    public Map<String, String> fields = new LinkedHashMap<String, String>();
  }

  /**
   * One entered order: its store, buyer (UID), amount (the goods, without shipping), the units
   * bought, its products and its time in seconds. Purchase summaries add these up.
   */
  public static class Purchase
  {
    public String storeID;
    public long uid;
    public BigDecimal amount;
    public int items;
    public List<String> products = new ArrayList<String>();
    public long time;
  }

  /**
   * The payment brands the server accepts, name to brand ID.
   */
  public final Map<String, String> brands = new LinkedHashMap<String, String>();

  private final Map<String, Store> stores_ = new LinkedHashMap<String, Store>();
  private final Map<Long, Principal> principals_ = new LinkedHashMap<Long, Principal>();
  private final Map<String, Account> accounts_ = new LinkedHashMap<String, Account>();
  private final List<Purchase> purchases_ = new ArrayList<Purchase>();
  private long nextUid_ = 1000;
  private long nextAccount_ = 1;
  private long lastTime_ = 0;

  public Ledger()
  {
    brands.put("Visa", "1");
    brands.put("MasterCard", "2");
    brands.put("American Express", "3");
  }

  /**
   * Reads a seed file. Lines: "store storeID currency merchant password" (adds the merchant
   * principal too) and "buyer uid accessName password [name=value ...]"; # starts a comment.
   */
  public synchronized void load(String file) throws IOException
  {
    BufferedReader br = new BufferedReader(new FileReader(file));
    try
    {
      String line;
      while ((line = br.readLine()) != null)
      {
        String[] t = line.trim().split("\\s+");
        if (t.length < 4 || t[0].startsWith("#"))
          continue;
        if (t[0].equals("store") && t.length >= 5)
        {
          Store s = new Store();
          s.storeID = t[1];
          s.currency = t[2];
          s.merchant = t[3];
          stores_.put(s.storeID, s);
          if (findByName(t[3]) == null)
            addPrincipal(t[3], t[4]);
        }
        else if (t[0].equals("buyer"))
        {
          Principal p = new Principal();
          p.uid = Long.parseLong(t[1]);
          p.accessName = t[2];
          p.password = t[3];
          for (int i = 4; i < t.length; i++)
          {
            int eq = t[i].indexOf('=');
            if (eq > 0)
              p.profile.put(t[i].substring(0, eq), t[i].substring(eq + 1).replace('_', ' '));
          }
          principals_.put(p.uid, p);
          nextUid_ = Math.max(nextUid_, p.uid + 1);
        }
      }
    }
    finally
    {
      br.close();
    }
  }

  public synchronized Store getStore(String storeID)
  {
    return stores_.get(storeID);
  }

  /**
   * Adds a principal under a new UID; returns null when the access name is already in use.
   */
  public synchronized Principal addPrincipal(String accessName, String password)
  {
    if (findByName(accessName) != null)
      return null;
    Principal p = new Principal();
    p.uid = nextUid_++;
    p.accessName = accessName;
    p.password = password;
    principals_.put(p.uid, p);
    return p;
  }

  public synchronized Principal findByName(String accessName)
  {
    for (Principal p : principals_.values())
      if (p.accessName.equals(accessName))
        return p;
    return null;
  }

  public synchronized Principal findByUid(long uid)
  {
    return principals_.get(uid);
  }

  /**
   * Adds an account for the principal under a new account ID.
   */
  public synchronized Account addAccount(long uid, Map<String, String> fields)
  {
    Account a = new Account();
    a.accountID = String.valueOf(nextAccount_++);
    a.uid = uid;
    a.fields.putAll(fields);
    accounts_.put(a.accountID, a);
    return a;
  }

  public synchronized Account getAccount(String accountID)
  {
    return accounts_.get(accountID);
  }

  public synchronized void deleteAccount(String accountID)
  {
    accounts_.remove(accountID);
  }

  public synchronized List<Account> accountsOf(long uid)
  {
    List<Account> list = new ArrayList<Account>();
    for (Account a : accounts_.values())
      if (a.uid == uid)
        list.add(a);
    return list;
  }

  /**
   * Records an entered order; its time is now in seconds, later than any earlier purchase.
   */
  public synchronized Purchase addPurchase(String storeID, long uid,
      BigDecimal amount, int items, List<String> products)
  {
    Purchase p = new Purchase();
    p.storeID = storeID;
    p.uid = uid;
    p.amount = amount;
    p.items = items;
    if (products != null)
      p.products.addAll(products);
    lastTime_ = Math.max(lastTime_ + 1, System.currentTimeMillis() / 1000);
    p.time = lastTime_;
    purchases_.add(p);
    return p;
  }

  public synchronized List<Purchase> purchases()
  {
    return new ArrayList<Purchase>(purchases_);
  }
}
