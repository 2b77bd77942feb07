package com.hyphenate.easeui.db;

/**
 * Store of received invitations. DemoHelper only declares a field of this type; the requests themselves
 * are kept by the backend.
 */
public class InviteMessgeDao {
}
