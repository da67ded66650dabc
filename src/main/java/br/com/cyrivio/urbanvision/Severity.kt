package br.com.cyrivio.urbanvision

/** Severidade estimada de um achado. Heurística. */
enum class Severity { BAIXA, MEDIA, ALTA }
