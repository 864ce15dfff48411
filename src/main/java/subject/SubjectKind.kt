package subject

/** The kind of subject in a photo, as handed to NativeBeadConverter.convertPhotoPixels. */
enum class SubjectKind
