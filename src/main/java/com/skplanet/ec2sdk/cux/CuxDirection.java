/*
 * Two constants, column and row; the templates use row as a flexDirection value.
 */
package com.skplanet.ec2sdk.cux;

public enum CuxDirection {
    column,
    row
}
