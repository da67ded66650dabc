package br.com.cyrivio.data.remote

import java.io.IOException

/** Sessão expirada — exige novo login. */
class SessaoExpiradaException : IOException("sessão expirada — entre de novo")
