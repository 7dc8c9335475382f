package com.obrono.gcloudbackup.presentation.restore.view

// Every email item has no specific content type.
object EmailItemContentType : (Any?) -> Nothing? by ({ null })
