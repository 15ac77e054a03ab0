package com.tencent.connect.auth;

/** Stand-in for the QQ SDK's QQAuth; the app only declares a field of this type. */
public class QQAuth {
}
