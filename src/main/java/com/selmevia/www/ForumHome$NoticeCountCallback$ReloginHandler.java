package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class ForumHome$NoticeCountCallback$ReloginHandler extends Handler
{
  public final ForumHome$NoticeCountCallback owner;

  public ForumHome$NoticeCountCallback$ReloginHandler(ForumHome$NoticeCountCallback owner)
  {
    this.owner = owner;
  }
  
  public void handleMessage(Message message)
  {
    if (this.owner.home.destroyed)
      return;

    super.handleMessage(message);
    if (message.what == 2)
      this.owner.home.loadNoticeCount(this.owner.silent);
  }
}
