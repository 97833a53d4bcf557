/*
 * Five possible task states, with RUNNING as the default for a new TaskInfo.
 */
package com.lormenia.chat.data

enum class TaskState { RUNNING, DONE, FAILED, CANCELLED, UNKNOWN }
