package com.obrono.gcloudbackup.data.repository
