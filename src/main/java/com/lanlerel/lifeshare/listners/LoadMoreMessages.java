/*
 * Callback taking a Boolean load-more flag, which, being an object, may be null.
 */
package com.lanlerel.lifeshare.listners;

public interface LoadMoreMessages {

    void moreMessages(Boolean loadMore);
}
