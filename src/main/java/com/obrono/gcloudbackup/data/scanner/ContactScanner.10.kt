package com.obrono.gcloudbackup.data.scanner

class ContactScanner : BaseFileMediaScanner() {

    private data class NoteData(
        val note: String
    )

    /**
     * contactId is a String but rawContactId is a Long. The account fields and displayName may be
     * null.
     */
    data class ContactBasicInfo(
        val contactId: String,
        val accountType: String?,
        val accountName: String?,
        val rawContactId: Long,
        val displayName: String?
    )

    /**
     * Every list starts empty and is appended to, so one contact can hold many of each entry.
     * nameData and photoData stay null until set.
     */
    private data class ContactDetailData(
        var nameData: NameData? = null,
        val phoneNumbers: MutableList<PhoneData> = mutableListOf(),
        val emails: MutableList<EmailData> = mutableListOf(),
        val addresses: MutableList<AddressData> = mutableListOf(),
        val organizations: MutableList<OrganizationData> = mutableListOf(),
        val notes: MutableList<NoteData> = mutableListOf(),
        val websites: MutableList<WebsiteData> = mutableListOf(),
        var photoData: PhotoData? = null,
        val events: MutableList<EventData> = mutableListOf()
    )
    
    private data class EmailData(
        val address: String,
        val type: Int,
        val label: String?
    )
    
    private data class EventData(
        val date: String,
        val type: Int,
        val label: String?
    )

}
