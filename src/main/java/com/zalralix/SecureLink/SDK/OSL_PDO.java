/*
 * Offers of the SDK (the "PDO" part): an offer is a table of rows, one per attribute of the offer
 * template, with the cells of each row in the OSL_OfferColumn columns. OSL_DO fills offers from a
 * template file and turns them into URLs and back; this class makes an empty offer and reads its
 * rows and cells. Return codes are the OSL_PDOMsgsIF ones, 0 for success.
 */
package COM.zalralix.SecureLink.SDK;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OSL_PDO
  implements OSL_PDOMsgsIF
{
  /* Number of columns of an offer row (OSL_Column_error .. OSL_Column_useDefault). */
  static final int COLUMNS = 12;

  /* An offer: its rows by name, in template order, each an array of COLUMNS cells (null = unset). */
  static class Offer
  {
    Map<String, String[]> rows_ = new LinkedHashMap<String, String[]>();
  }

  public OSL_PDO()
  {
  }

  public int OSL_MakeOffer(OSL_Offer offer, OSL_Error err)
  {
    offer.setValue(OSL_Objects.put(new Offer()));
    return OSL_Objects.ok(err);
  }

  public void OSL_FreeOffer(OSL_Offer offer)
  {
    OSL_Objects.free(offer);
  }

  /**
   * Names the rows whose value cell is set, at most maxNames of them, each at most maxNameLen
   * characters; count receives how many were written into names.
   */
  public int OSL_GetOfferAttributes(OSL_Offer offer, OSL_Error err, String[] names,
                                    int maxNames, int maxNameLen, OSL_Int count)
  {
    Offer o = OSL_Objects.get(offer, Offer.class);
    if (o == null)
      return OSL_Objects.error(err, OSL_NULL_OFFER, "Offer not found");
    List<String> set = new ArrayList<String>();
    for (Map.Entry<String, String[]> e : o.rows_.entrySet())
      if (e.getValue()[OSL_OfferColumn.OSL_Column_value] != null)
        set.add(e.getKey());
    if (set.size() > maxNames || set.size() > names.length)
      return OSL_Objects.error(err, OSL_BUFOVER, "Offer has " + set.size() + " attributes, room for " + maxNames);
    for (int i = 0; i < set.size(); i++) {
      if (set.get(i).length() > maxNameLen)
        return OSL_Objects.error(err, OSL_BUFOVER, "Attribute name longer than " + maxNameLen + ": " + set.get(i));
      names[i] = set.get(i);
    }
    count.setValue(set.size());
    return OSL_Objects.ok(err);
  }

  public int OSL_GetOfferCell(OSL_Offer offer, OSL_Error err, String row, int column,
                              OSL_String out, int maxLen)
  {
    Offer o = OSL_Objects.get(offer, Offer.class);
    if (o == null)
      return OSL_Objects.error(err, OSL_NULL_OFFER, "Offer not found");
    out.setValue(null);
    String[] cells = o.rows_.get(row);
    if (cells == null)
      return OSL_Objects.error(err, OSL_NO_ROW, "No such row in the offer: " + row);
    if (column < 0 || column >= COLUMNS)
      return OSL_Objects.error(err, OSL_OFFER_COL, "No such offer column: " + column);
    if (cells[column] == null)
      return OSL_Objects.error(err, OSL_CELL_UNSET, "Cell not set: " + row + "/" + column);
    if (cells[column].length() > maxLen)
      return OSL_Objects.error(err, OSL_BUFOVER, "Cell longer than " + maxLen + ": " + row);
    out.setValue(cells[column]);
    return OSL_Objects.ok(err);
  }
}
