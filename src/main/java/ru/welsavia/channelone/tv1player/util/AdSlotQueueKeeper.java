package ru.welsavia.channelone.tv1player.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.welsavia.channelone.tv1player.entities.AdSlot;

/**
 * Acts as a single shared holder, through its only enum constant, for mid-roll ad slots that are
 * waiting and for ad slots already played. Each collection is created on first access.
 */
public enum AdSlotQueueKeeper {
  INSTANCE;

  private Queue<AdSlot> mMidRollQueue;
  private List<AdSlot> mPlayedAds;

  public synchronized void addAdSlotToPlayed(AdSlot adSlot) {
    getPlayedAds().add(adSlot);
  }

  public synchronized void addMidRollToQueue(AdSlot adSlot) {
    getMidRollQueue().add(adSlot);
  }

  /**
   * Returns the live queue itself, so a caller that polls or clears it changes the state every
   * other user sees.
   */
  public Queue<AdSlot> getMidRollQueue() {
    if (mMidRollQueue == null) {
      mMidRollQueue = new ConcurrentLinkedQueue<>();
    }
    return mMidRollQueue;
  }

  public List<AdSlot> getPlayedAds() {
    if (mPlayedAds == null) {
      mPlayedAds = new ArrayList<>();
    }
    return mPlayedAds;
  }
}
