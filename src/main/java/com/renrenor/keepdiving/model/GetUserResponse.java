/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.renrenor.keepdiving.model;

public class GetUserResponse {
}
