/*
 * Network change callbacks with empty bodies; subclasses override either one.
 */
package com.pelvovex.android.framework.util.netstate;

public class JPNetChangeObserver
{
  public void onConnect(JPNetWorkUtil.netType type)
  {
  }

  public void onDisConnect()
  {
  }
}
