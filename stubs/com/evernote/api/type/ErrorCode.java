// Stands in for the remote note service's error code enum.
package com.evernote.api.type;

public enum ErrorCode {
    PERMISSION_DENIED,
    DATA_REQUIRED,
    QUOTA_REACHED,
    INVALID_AUTH,
    AUTH_EXPIRED,
    DATA_CONFLICT
}
