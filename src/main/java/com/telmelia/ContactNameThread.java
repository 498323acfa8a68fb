/*
 * Resolves contact names for queued call records on a background thread that the constructor
 * starts. It takes RecordIndex entries from the head of pendingLookups and posts each refreshed
 * position to uiHandler. When the queue is empty it clears loadTask and stops. This is done under
 * the same lock RecordAdapter holds while adding, so a new entry is either taken here or starts a
 * fresh thread.
 */
package com.telmelia;

final class ContactNameThread extends Thread {
	final RecordActivity activity;
	boolean cancelled = false;
	
    public ContactNameThread(RecordActivity activity){
    	this.activity = activity;
    	this.start();
    }

    @Override 
    public final void run() {
    	try {
            while(!cancelled) {
            	RecordIndex index;
            	synchronized(this.activity.pendingLookups) {
            		if(this.activity.pendingLookups.size() > 0) {
            			index = this.activity.pendingLookups.remove(0);
            		}
            		else {
            			index = null;
            		}
            	}
            	CallRecord record = this.activity.records.get(index.position);            	
            	record.name = AppUtils.lookupContactName(this.activity, record.number).trim();
            	// An empty name becomes the unnamed-contact placeholder, so RecordAdapter never
            	// queues this record again.
            	if (record.name.length() == 0) record.name = "无名联系人";
            	
            	// The position is sent as the message code, delayed 100 ms; nothing is sent when
            	// only the number came back.
            	if(!cancelled && !record.name.equals(record.number))
            		this.activity.uiHandler.sendEmptyMessageDelayed(index.position, 100);
            	
            	synchronized(this.activity.pendingLookups) {
            		if(this.activity.pendingLookups.size() == 0) {
            			this.activity.loadTask = null;
            			break;
            		}
            	}
            }
    	} catch(Exception ex) {}
    	if(this.activity.loadTask == this)
    		this.activity.loadTask = null;
    }
}
