/*
 * Holds UserMessage samples with a count kept beside them. vAddNewSampleToList creates the list on
 * the first add and bumps nCount; setListSample replaces the list without touching nCount, so
 * callers must set the count with setnCount.
 */
package com.obrono.timeline;

import com.obrono.Entity.UserMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageSample {
  private int nCount;
  private List<UserMessage> list;
  
  public int getnCount() {
    return nCount;
  }
  public void setnCount(int nCount) {
    this.nCount = nCount;
  }
  public List<UserMessage> getListSample() {
    return list;
  }
  public void vAddNewSampleToList(UserMessage oMessScreenshot) {
    if(list != null) {
      this.list.add(oMessScreenshot);
      ++nCount;
    }
    else {
      this.list = new ArrayList<UserMessage>();
      this.list.add(oMessScreenshot);
      this.nCount = 1;
    }
  }
  public void setListSample(List<UserMessage> listSample) {
    this.list = listSample;
  }
}
