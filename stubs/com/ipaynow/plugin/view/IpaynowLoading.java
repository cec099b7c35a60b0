package com.ipaynow.plugin.view;

/** Stand-in for the Ipaynow plugin's loading view; only its type is used. */
public class IpaynowLoading {
}
