/*
 * Empty Firebase messaging service; all handling comes from its base class.
 */
package com.calnevo.freejathakam;

import com.google.firebase.messaging.FirebaseMessagingService;

public class NotificationService extends FirebaseMessagingService {
}
