/*
 * The transaction handle of the OMTX API: OMTX_InitTransact makes it, OMTX_FreeTransact releases
 * it together with every MU handle still made on it.
 */
package COM.zalralix.SecureLink.SDK;

import java.util.ArrayList;
import java.util.List;

public class OMTX
{
  static class Transact
  {
    List<OMTX_MUHandle> handles_ = new ArrayList<OMTX_MUHandle>();
  }

  public OMTX()
  {
  }

  public int OMTX_InitTransact(OMTX_Handle handle)
  {
    handle.setValue(OSL_Objects.put(new Transact()));
    return 0;
  }

  public void OMTX_FreeTransact(OMTX_Handle handle)
  {
    Transact t = OSL_Objects.get(handle, Transact.class);
    if (t != null)
      for (OMTX_MUHandle h : t.handles_)
        OSL_Objects.free(h);
    OSL_Objects.free(handle);
  }
}
