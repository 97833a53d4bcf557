package com.lormenia.chat.data

/** Connection to the bridge, as [RepoState.connection] reports it. */
enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }
