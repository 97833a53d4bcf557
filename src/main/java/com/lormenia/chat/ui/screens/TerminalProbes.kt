/*
 * Collects endpoint probe results for a PC profile from EndpointResolver, always passing the fixed
 * argument 2500.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.EndpointProbe
import com.lormenia.chat.data.EndpointResolver
import com.lormenia.chat.data.PcProfile

internal fun terminalProbes(pc: PcProfile): List<EndpointProbe> =
    EndpointResolver.probeAll(pc, 2500)
