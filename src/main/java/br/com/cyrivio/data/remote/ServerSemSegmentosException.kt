package br.com.cyrivio.data.remote

import java.io.IOException

/** O servidor não oferece /api/v1/segments. */
class ServerSemSegmentosException : IOException("servidor sem /api/v1/segments")
