package w1

/** The trainer's image: its file's encoded bytes. */
class w0_2(val bytes: ByteArray)
