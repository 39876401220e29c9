/*
 * Server environments; TocData defaults to TP_Server_Live and parcels the value as Serializable.
 */
package com.skplanet.ec2sdk.data.InteractionData;

public enum ServerType {
    TP_Server_Live,
    TP_Server_Alpha,
    TP_Server_Stage,
    TP_Server_Dev
}
