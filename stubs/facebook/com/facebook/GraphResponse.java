/*
 * Stand-in for the Facebook SDK's Graph API response (see GraphRequest).
 */
package com.facebook;

public class GraphResponse {
}
