package com.dralatix.conference.gallery.service;

/**
 * RPC methods of the gallery: contributePhoto hands out the upload URL for a photo, flagContent
 * reports a photo.
 */
public enum GALLERY_RPC_METHOD_NAMES {
    contributePhoto, flagContent
}
